/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.selrofen.enterprise.dashboard;

public class SelrofenConvoModel_$$ExternalSynthetic0 {}
