/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.elbezo.servicios;

public abstract class Controlador {
}
