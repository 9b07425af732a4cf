package com.velvedex.ncw.tooleditor.admin.builder;

/**
 * Denotes a supported Builder compatibility mode
 *
 */
class BuilderCompatibilityMode {
}
