// Stand-in for the displayer library, which no registry serves here: called members only.
package de.desy.acop.displayers;

import com.cosylab.util.CommonException;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * The part all stand-in displayers share: a framed label that shows the displayer's simple class
 * name and keeps its connection parameters, of type P, without reaching any control system.
 */
public abstract class StandInDisplayer<P> extends JLabel {

	private P connectionParameters;

	protected StandInDisplayer() {
		super("", CENTER);
		setText(getClass().getSimpleName());
		setOpaque(true);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		setPreferredSize(new Dimension(120, 60));
	}

	public P getConnectionParameters() {
		return connectionParameters;
	}

	public void setConnectionParameters(P parameters) throws PropertyVetoException, CommonException {
		P old = connectionParameters;
		connectionParameters = parameters;
		firePropertyChange("connectionParameters", old, parameters);
	}
}
