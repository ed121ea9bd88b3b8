/*
 * Base URL contract that adds nothing to ChimeBaseUrlProvider's two properties.
 */
package com.lanbetro.interfaces

interface BaseUrlProvider : ChimeBaseUrlProvider
