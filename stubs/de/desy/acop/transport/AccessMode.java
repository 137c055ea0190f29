// Stand-in for the displayer library, which no registry serves here: called members only.
package de.desy.acop.transport;

public enum AccessMode {
	READ, WRITE
}
