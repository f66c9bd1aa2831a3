package com.dravitro.camera;

/**
 * States of the capture state machine.
 */
enum ResultState {
	/** We're showing the frame for capture */
	PREVIEW,
	/** The preview was started or a decode succeeded */
	SUCCESS,
	DONE
}
