package coma.example;

import coma.Coma;

import de.desy.acop.displayers.AcopGauger;
import de.desy.acop.displayers.AcopLabel;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A host program for Coma: a frame with two startup components that Coma makes editable.
 * The optional argument is a config file to load.
 */
public class ComaExample {

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = createFrame();
				Coma coma = new Coma(frame);
				if (args.length > 0) coma.loadConfig(args[0]);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * The host's frame with its startup components, an AcopLabel and an AcopGauger in that order.
	 */
	public static JFrame createFrame() {
		JFrame frame = new JFrame("Coma example");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Coma places objects by absolute bounds.
		frame.getContentPane().setLayout(null);
		place(frame, new AcopLabel(), 20, 20, 150, 40);
		place(frame, new AcopGauger(), 20, 80, 150, 150);
		frame.setSize(600, 400);
		return frame;
	}

	private static void place(JFrame frame, Component c, int x, int y, int width, int height) {
		c.setBounds(x, y, width, height);
		frame.getContentPane().add(c);
	}
}
