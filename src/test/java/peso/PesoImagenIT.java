/*
 * Drives the weight-picture Swing program the way a user would and checks what appears on screen.
 * Setup runs main, then finds the visible PesoImagen frame, its text field and its button by a
 * recursive search of the content pane. Each test then types into the field and clicks the button
 * on the event thread, and teardown disposes every window so the next test starts with none
 * visible.
 */
package peso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PesoImagenIT {

    /**
     * Set in iniciar on the event thread and read by every test.
     */
    private JFrame ventana;
    private JTextField campoPeso;
    private JButton boton;

    /** Starts the program as a user does and finds its parts in the content pane. */
    @Before
    public void iniciar() throws Exception {
        // The invokeAndWait that follows runs after any task main has already queued on the event
        // thread, so the search sees the built window.
        PesoImagen.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof PesoImagen && f.isVisible()) {
                    ventana = (JFrame) f;
                }
            }
            // If no visible PesoImagen frame was found, ventana is null, the lambda throws, and
            // invokeAndWait fails the setup.
            campoPeso = buscar(ventana.getContentPane(), JTextField.class);
            boton = buscar(ventana.getContentPane(), JButton.class);
        });
    }

    @After
    public void cerrarVentanas() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // This also closes leftover message dialogs and picture windows, so ventanaRotante and
            // the dialog search in the next test do not find them.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The newest visible picture window, or null. */
    private static JFrame ventanaRotante() {
        JFrame ultima = null;
        for (Frame f : Frame.getFrames()) {
            // The picture window is matched by its title, not its class, and the last visible
            // match in getFrames order wins.
            if ("Imagen Rotante".equals(f.getTitle()) && f.isVisible()) {
                ultima = (JFrame) f;
            }
        }
        return ultima;
    }

    private static <T> T buscar(Container padre, Class<T> tipo) {
        for (Component c : padre.getComponents()) {
            // Depth-first search in component order. A component that matches tipo is returned
            // itself, without searching inside it.
            T encontrado = tipo.isInstance(c) ? tipo.cast(c) : c instanceof Container ? buscar((Container) c, tipo) : null;
            if (encontrado != null) {
                return encontrado;
            }
        }
        return null;
    }

    @Test
    public void mainMuestraLaPreguntaElCampoYElBoton() {
        assertTrue(ventana.isVisible());
        assertEquals("Cuanto pesas?", buscar(ventana.getContentPane(), JLabel.class).getText());
        assertNotNull(campoPeso);
        assertEquals(".", boton.getText());
    }

    @Test
    public void textoNoNumericoMuestraMensajeYNoAbreImagen() throws Exception {
        for (String texto : new String[] {"", "ochenta"}) {
            SwingUtilities.invokeAndWait(() -> campoPeso.setText(texto));
            // The message dialog is modal: click from a later task so this thread can find it.
            SwingUtilities.invokeLater(boton::doClick);
            JDialog dialogo = null;
            // Polls up to 100 times at 50 ms, about five seconds. If no dialog appears, dialogo
            // stays null and the next statement throws, failing the test.
            for (int i = 0; i < 100 && dialogo == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    dialogo = w instanceof JDialog && w.isVisible() ? (JDialog) w : dialogo;
                }
            }
            JOptionPane panel = buscar(dialogo.getContentPane(), JOptionPane.class);
            assertEquals("Por favor ingrese un valor numérico válido.", panel.getMessage());
            // Disposing the modal dialog lets the queued click finish, so the check that follows
            // sees whether a picture window opened.
            SwingUtilities.invokeAndWait(dialogo::dispose);
            assertNull(ventanaRotante());
        }
    }

    @Test
    public void pesoAbreLaImagenDeSuRamaSinErrores() throws Exception {
        // Each case pairs the typed weight with the suffix of the image resource that weight
        // should load.
        for (String[] caso : new String[][] {{"80", "/peso/noObeso.jpg"}, {"50", "/peso/salchipapa.jpg"}}) {
            ByteArrayOutputStream errores = new ByteArrayOutputStream();
            // A one-element array lets the lambda hand its result back to this thread.
            String[] descripcion = new String[1];
            PrintStream errOriginal = System.err;
            SwingUtilities.invokeAndWait(() -> {
                // Standard error is captured only around the click and restored in finally, even
                // if the click throws.
                System.setErr(new PrintStream(errores, true));
                try {
                    campoPeso.setText(caso[0]);
                    boton.doClick();
                } finally {
                    System.setErr(errOriginal);
                }
                // Before the timer's first tick the label still holds the loaded icon.
                descripcion[0] = ((ImageIcon) buscar(ventanaRotante().getContentPane(), JLabel.class).getIcon()).getDescription();
            });
            assertTrue(descripcion[0], descripcion[0].endsWith(caso[1]));
            // An empty capture means the click printed nothing to standard error, such as a stack
            // trace from a failed image load.
            assertEquals("", errores.toString());
        }
        // Waits 300 ms so the timer has ticked and replaced the label's icon with the rotated one,
        // whose size must equal the window's.
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> {
            JFrame rotante = ventanaRotante();
            ImageIcon girada = (ImageIcon) buscar(rotante.getContentPane(), JLabel.class).getIcon();
            assertEquals(rotante.getWidth(), girada.getIconWidth());
            assertEquals(rotante.getHeight(), girada.getIconHeight());
        });
    }
}
