package com.rp.rpdltool;

/**
 * Listener for download information; RPDLTool keeps it and reports nothing to it.
 */
public interface RPDLToolInfoListener {
}
