// Stand-in for the EasingInterpolator library's Ease (com.daasuu.ei): the easing curves the app uses.
package com.daasuu.ei;

/**
 * Only one curve here; the library's Ease has many more.
 */
public enum Ease {
    ELASTIC_IN_OUT
}
