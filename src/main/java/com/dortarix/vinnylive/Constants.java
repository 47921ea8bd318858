package com.dortarix.vinnylive;

/**
 * Implemented by LiveParam. LiveParam declares every constant it uses, so nothing is needed here.
 */
public interface Constants {
}
