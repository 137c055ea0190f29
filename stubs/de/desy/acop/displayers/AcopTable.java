// Stand-in for the displayer library, which no registry serves here: called members only.
package de.desy.acop.displayers;

import de.desy.acop.displayers.tools.AcopDisplayer;
import de.desy.acop.transport.ConnectionParameters;

public class AcopTable extends StandInDisplayer<ConnectionParameters> implements AcopDisplayer {
}
