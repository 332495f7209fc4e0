/*
 * Gson target holding the star count of one reading.
 */
package com.syridex.picbook.bean;

import com.syridex.mark.UnMix;

/**
 * The stars a finished reading earns, at most 3.
 */
public class ReadStar implements UnMix {
    public int stars;
}
