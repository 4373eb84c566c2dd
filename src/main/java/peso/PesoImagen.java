/*
 * Asks for a weight in a small window and, when the button is pressed, opens a separate window
 * with a continuously spinning image and plays a sound, both chosen by whether the weight exceeds
 * 50. initComponents builds the input form and wires the button to mostrarResultado. That method
 * parses the text, picks an image and sound resource pair, then calls mostrarImagenEnNuevoFrame
 * and reproducirSonido. The spin is driven by a Swing Timer held in a field and an angle field
 * shared by all image windows, so only the most recently opened window keeps rotating.
 */
package peso;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class PesoImagen extends JFrame {

    /**
     * Holds only the newest window's timer; the previous one is stopped before this field is
     * replaced.
     */
    private Timer timer;
    /**
     * Shared by every image window and not reset when a new one opens, so a new window continues
     * from the last angle; always a multiple of 10 from 0 to 350.
     */
    private int angulo = 0;
    private JLabel labelImagenRotante; // Componente para la imagen rotante

    private JButton botonCalcular;
    private JLabel jLabel1;
    private JTextField textFieldPeso;

    public PesoImagen() {
        initComponents();
    }

    private void mostrarResultado() {
        try {
            // Empty text or text with letters throws NumberFormatException, which is handled below
            // with a dialog, and no window opens.
            double peso = Double.parseDouble(textFieldPeso.getText());

            String rutaImagen = "";
            String rutaSonido = "";

            // The test is strictly greater, so 50 takes the else branch and 50.5 takes this one.
            if (peso > 50) {
                rutaImagen = "/peso/noObeso.jpg";
                rutaSonido = "/peso/AudioObeso.wav";
            } else {
                rutaImagen = "/peso/salchipapa.jpg";
                rutaSonido = "/peso/Audio.wav";
            }

            // The image window opens before the sound starts; sound errors are caught inside
            // reproducirSonido and do not affect the window.
            mostrarImagenEnNuevoFrame(rutaImagen);
            reproducirSonido(rutaSonido);

        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Por favor ingrese un valor numérico válido.");
        }
    }

    private void mostrarImagenEnNuevoFrame(String rutaImagen) {
        JFrame frameImagen = new JFrame("Imagen Rotante");
        frameImagen.setSize(600, 600);
        frameImagen.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Overwritten for each window; the tick handler reads this field, so it always paints into
        // the newest label.
        labelImagenRotante = new JLabel(); // Crear un nuevo JLabel para la imagen rotante
        frameImagen.add(labelImagenRotante);

        // Cargar la imagen desde la ruta proporcionada
        ImageIcon icono = new ImageIcon(getClass().getResource(rutaImagen));
        labelImagenRotante.setIcon(icono);

        // Detener el timer existente si está corriendo
        if (timer != null) {
            // Stops the previous window's spin so two timers never advance the shared angle at the
            // same time.
            timer.stop();
        }

        // Iniciar un nuevo timer para la rotación
        timer = new Timer(50, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ticks every 50 ms at 10 degrees each give a full turn in 36 ticks, about 1.8
                // seconds.
                angulo += 10; // Aumentar el ángulo en 10 grados en cada tick del temporizador
                // Equality is enough because the angle moves in steps of 10 starting from 0.
                if (angulo == 360) {
                    angulo = 0; // Reiniciar el ángulo al alcanzar 360 grados
                }
                // Each tick rotates the original icon image rather than the last rotated result,
                // so errors do not accumulate, and it is sized to the current frame so it follows
                // resizing.
                labelImagenRotante.setIcon(new ImageIcon(rotarImagen(icono.getImage(), angulo, frameImagen.getWidth(), frameImagen.getHeight()))); // Rotar la imagen
            }
        });
        timer.start();
        // Cerrar la ventana detiene su propio timer, no el de una ventana más nueva
        Timer timerImagen = timer;
        // Uses the captured timerImagen, so closing an older window leaves the newest window's
        // timer running.
        frameImagen.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timerImagen.stop();
            }
        });

        frameImagen.setVisible(true);
    }

    /**
     * Draws the image stretched to ancho by alto onto a transparent ARGB canvas rotated about its
     * centre; corners rotated past the canvas edge are clipped. For a 600 by 600 frame the centre
     * is (300, 300).
     */
    private Image rotarImagen(Image img, double angulo, int ancho, int alto) {
        BufferedImage bufferedImage = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = bufferedImage.createGraphics();
        g2d.rotate(Math.toRadians(angulo), ancho / 2, alto / 2);
        g2d.drawImage(img, 0, 0, ancho, alto, null);
        g2d.dispose();
        return bufferedImage;
    }

    public static void main(String[] args) {
        PesoImagen frame = new PesoImagen();
        frame.setVisible(true);
    }

    /**
     * Loads the WAV resource into a Clip and plays it without blocking; any failure, such as a
     * missing resource or an unsupported format, is only printed.
     */
    private void reproducirSonido(String rutaSonido) {
        try {
            AudioInputStream audioStream = AudioSystem.getAudioInputStream(getClass().getResource(rutaSonido));
            Clip clip = AudioSystem.getClip();
            clip.open(audioStream);
            // open reads the audio data into the clip, so the stream can be closed before
            // playback.
            audioStream.close();
            // Cerrar el clip al terminar para liberar la línea de audio
            clip.addLineListener(new LineListener() {
                @Override
                public void update(LineEvent event) {
                    // STOP fires when playback ends, so the clip closes itself.
                    if (event.getType() == LineEvent.Type.STOP) {
                        clip.close();
                    }
                }
            });
            clip.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one row made of the prompt label, a text field 108 pixels wide and the button, laid
     * out with GroupLayout.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        botonCalcular = new JButton();
        textFieldPeso = new JTextField();

        // Closing this main window ends the program, while image windows only dispose of
        // themselves.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jLabel1.setText("Cuanto pesas?");
        botonCalcular.setText(".");
        botonCalcular.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                botonCalcularActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(43, 43, 43)
                        .addComponent(jLabel1)
                        .addGap(56, 56, 56)
                        .addComponent(textFieldPeso, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(botonCalcular)
                        .addContainerGap(62, Short.MAX_VALUE))
        );

        // Baseline alignment keeps the text of all three components level.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(51, 51, 51)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                                .addComponent(textFieldPeso, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(botonCalcular))
                        .addContainerGap(30, Short.MAX_VALUE))
        );

        pack();
    }

    private void botonCalcularActionPerformed(ActionEvent evt) {
        mostrarResultado();
    }
}
