/*
 * Empty subclass of Property that declares no fields or methods of its own.
 */
package com.obletro.object.db.table;

public class Id extends Property {
}
