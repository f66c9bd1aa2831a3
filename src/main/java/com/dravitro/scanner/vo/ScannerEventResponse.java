package com.dravitro.scanner.vo;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * Response object for scanner events
 */
public class ScannerEventResponse extends BaseResponse {
}
