package com.velvedex.ncw.tooleditor.admin.builder;

/**
 * Denotes a valid type for being built by a builder
 *
 */
class BuilderType {
}
