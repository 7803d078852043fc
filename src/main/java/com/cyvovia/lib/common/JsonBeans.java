/*
 * Empty base class that RequestResult extends; it declares no members of its own.
 */
package com.cyvovia.lib.common;

public class JsonBeans {
}
