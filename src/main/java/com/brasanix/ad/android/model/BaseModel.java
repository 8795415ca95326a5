/*
 * Common Serializable base for the ad models, holding only a serialVersionUID.
 */
package com.brasanix.ad.android.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = -2256394139338906000L;
}
