/*
 * Empty marker type for values carried by actionFlow and onAction.
 */
package com.selrofen.enterprise.base

interface Action
