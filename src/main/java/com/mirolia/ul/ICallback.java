/*
 * A no-argument callback, such as the one showThirdFlashWithCallback runs.
 */
package com.mirolia.ul;

public interface ICallback {
    void doCallback();
}
