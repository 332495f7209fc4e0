/*
 * Carries a single field, the English text of a translation.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * The English that translate gives for a Chinese text.
 */
public class TranslateResult implements UnMix {
    public String en;
}
