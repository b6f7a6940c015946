/*
 * Declares an empty public class with no fields or methods.
 */
package com.velneza.businesscard.unit;

public class CreateQRUnit {
}
