/*
 * Holds the result of the scanner build and model check: two lists on top of the base response's
 * success flag.
 */
package com.dravitro.scanner.config;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

/**
 * response object from callback for the check task
 */
public final class BuildModelResponse extends BaseResponse {
    /**
     * Raw, untyped lists that stay null until a setter runs.
     */
    private List builds;
    private List models;

    public final List getBuilds() {
        return builds;
    }

    public final void setBuilds(List builds) {
        this.builds = builds;
    }

    public final List getModels() {
        return models;
    }

    public final void setModels(List models) {
        this.models = models;
    }

}
