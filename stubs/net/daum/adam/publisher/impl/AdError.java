// Stand-in for Daum Adam's error codes (not served by any registry here): the one the stand-in
// banner reports.
package net.daum.adam.publisher.impl;

public enum AdError {
	AD_DOWNLOAD_ERROR_NOFILL
}
