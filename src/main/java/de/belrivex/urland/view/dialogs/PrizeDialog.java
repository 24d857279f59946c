/*
 * Declares an empty class with no fields or methods.
 */
package de.belrivex.urland.view.dialogs;

public class PrizeDialog {

}
