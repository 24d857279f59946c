/*
 * Pairs one recipe with a held amount.
 */
package de.belrivex.urland.pojo;

public class RecipeInventory {
    public Recipe recipe;
    public int amount;
}
