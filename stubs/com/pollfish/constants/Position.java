// Stand-in for the Pollfish panel positions (the survey service is not rebuilt).
package com.pollfish.constants;

public enum Position {
    /**
     * Only BOTTOM_LEFT exists here; the library's Position has other places too.
     */
    BOTTOM_LEFT
}
