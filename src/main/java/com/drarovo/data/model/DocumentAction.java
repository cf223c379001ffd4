/*
 * Pairs a document with one of the two action codes below.
 */
package com.drarovo.data.model;

public class DocumentAction {
    public static final int ACTION_DELETE_DOC=1;
    public static final int ACTION_UPDATE_DOC=2;
    public Doc doc;
    public int action;
}
