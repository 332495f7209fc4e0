/*
 * Holds the signed-in user; AppConfig counts a non-null instance as logged in.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * The signed-in user, as auto_signin answers it.
 */
public class Selfinfo implements UnMix {
    public boolean auto_signup;
}
