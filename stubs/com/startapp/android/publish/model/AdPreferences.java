// Stand-in for the StartApp ad SDK's ad preferences: it holds nothing.
package com.startapp.android.publish.model;

public class AdPreferences {
}
