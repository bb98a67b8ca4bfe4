package de.callalor.application.update.api.content;

/**
 * Kind of change a diff entry applies: add, delete or modify.
 */
public enum ItemState {

   ADD, DELETE, MODIFY

}
