/*
 * Declares no fields of its own and only implements UnMix.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class DSNBookDownloadUrl implements UnMix {
}
