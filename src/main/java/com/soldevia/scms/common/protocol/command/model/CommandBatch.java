/*
 * Holds a raw, untyped List of commands by reference; it reads as null until setCommands runs.
 */
package com.soldevia.scms.common.protocol.command.model;

import java.util.List;

public class CommandBatch{
	private List commands;

	public void setCommands(List commands) {
		this.commands = commands;
	}

	public List getCommands() {
		return commands;
	}
	
}
