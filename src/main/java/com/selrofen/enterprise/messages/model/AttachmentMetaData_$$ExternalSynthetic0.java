/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.selrofen.enterprise.messages.model;

public class AttachmentMetaData_$$ExternalSynthetic0 {}
