package com.norsaria.model;

/**
 * An entry of the matn menu.
 */
public class Menu {
}
