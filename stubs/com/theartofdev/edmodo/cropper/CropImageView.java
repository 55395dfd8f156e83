// Stand-in for the edmodo image cropper (not served by any registry here): the guideline option
// the app passes to the crop.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

	public enum Guidelines {
		ON
	}
}
