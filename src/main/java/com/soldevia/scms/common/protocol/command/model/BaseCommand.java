/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package com.soldevia.scms.common.protocol.command.model;

public class BaseCommand {

}
