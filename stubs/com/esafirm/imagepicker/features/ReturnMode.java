// Stand-in for the image picker library: what the picker returns (here always the picked image).
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
