// Stand-in for the Places SDK's TypeFilter (stubs/): only the filter the app uses.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
