package com.dravitro.camera;

/**
 * Luminance data cropped to a rectangle of a larger image buffer.
 */
public final class CroppedLuminanceSource {

	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;
	private final int width;
	private final int height;

	/**
	 * @param luminances
	 *            A byte array of length greater than or equal to dataWidth*dataHeight
	 * @param dataWidth
	 *            The width of the entire data buffer 
	 * @param dataHeight
	 *            The height of the entire data buffer
	 * @param left
	 *            The left offset into the entire data buffer
	 * @param top
	 *            The top offset into the entire data buffer
	 * @param cropWidth
	 *            The cropping width of the entire data buffer
	 * @param cropHeight
	 *            The cropping height of the entire data buffer
	 */
	public CroppedLuminanceSource(byte[] luminances, int dataWidth, int dataHeight,
			int left, int top, int cropWidth, int cropHeight) {
		// Rejects crops that run past the right or bottom edge of the buffer.
		if (left + cropWidth > dataWidth || top + cropHeight > dataHeight) {
			throw new IllegalArgumentException(
					"Crop rectangle does not fit within image data.");
		}

		// Copies the buffer so that later reuse of the caller's array does not change this source.
		this.data = luminances.clone();
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
		this.width = cropWidth;
		this.height = cropHeight;
	}

	/**
	 * Get the cropped data
	 */
	public final byte[] getCroppedData() {
		// A full-size crop returns the whole buffer, including any bytes after
		// dataWidth*dataHeight.
		if (width == dataWidth && height == dataHeight) {
			return data.clone();
		}

		int area = width * height;
		byte[] matrix = new byte[area];
		// Example: top 0, left 220, dataWidth 640 gives offset 220. Each row then advances 640
		// bytes while copying width bytes.
		int inputOffset = top * dataWidth + left;

		// Copy one cropped row at a time.
		byte[] yuv = this.data; // cache array
		for (int y = 0; y < height; y++) {
			int outputOffset = y * width;
			System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
			inputOffset += dataWidth;
		}

		return matrix;
	}
	
	public final int getWidth() {
	    return width;
	}
	
	public final int getHeight() {
	    return height;
	}

}
