// Stand-in for the displayer library, which no registry serves here: called members only.
package de.desy.acop.displayers.tools;

import com.cosylab.util.CommonException;

import de.desy.acop.transport.ConnectionParameters;

import java.beans.PropertyVetoException;

public interface MultipleAcopDisplayer {

	ConnectionParameters[] getConnectionParameters();

	void setConnectionParameters(ConnectionParameters[] parameters) throws PropertyVetoException, CommonException;
}
