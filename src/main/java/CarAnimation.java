/*
 * Builds the main window: a frame holding one AnimationPanel and a menu bar whose File, speed and
 * help menus act on that panel or on the application. Every panel-related menu action forwards to
 * the single panel instance created first in the constructor. main creates and shows the frame on
 * the Swing event thread.
 */
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CarAnimation extends JFrame {

    public CarAnimation() {
        setTitle("Анимация с машинкой");
        setSize(300, 200);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Passing null centers the window on screen, and doing it after setSize means the
        // centering uses the final size.
        setLocationRelativeTo(null);
        AnimationPanel animationPanel = new AnimationPanel();
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("Файл");
        JMenuItem loadImagesItem = new JMenuItem("Использовать картинки из папки");
        JMenuItem exitItem = new JMenuItem("Выход");
        loadImagesItem.addActionListener(e -> {
            JFileChooser folderChooser = new JFileChooser();
            folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            folderChooser.setDialogTitle("Выберите папку с изображениями машинок");
            // The dialog is modal and parented to this frame; cancelling or closing it returns a
            // non-approve result, so nothing is loaded.
            int result = folderChooser.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                animationPanel.loadImagesFromFolder(folderChooser.getSelectedFile());
            }
        });
        // exit(0) ends the JVM directly, the same outcome as closing the window under
        // EXIT_ON_CLOSE.
        exitItem.addActionListener(e -> System.exit(0));
        fileMenu.add(loadImagesItem);
        fileMenu.add(exitItem);
        JMenu speedMenu = new JMenu("Скорость машинки");
        JMenuItem slowItem = new JMenuItem("Медленно");
        JMenuItem normalItem = new JMenuItem("Нормально");
        JMenuItem fastItem = new JMenuItem("Быстро");
        // Each speed item passes a fixed value to the panel: 300 for slow, 100 for normal, 30 for
        // fast.
        slowItem.addActionListener(e -> animationPanel.setSpeed(300));
        normalItem.addActionListener(e -> animationPanel.setSpeed(100));
        fastItem.addActionListener(e -> animationPanel.setSpeed(30));
        speedMenu.add(slowItem);
        speedMenu.add(normalItem);
        speedMenu.add(fastItem);
        JMenu helpMenu = new JMenu("Справка");
        JMenuItem aboutItem = new JMenuItem("О программе");
        aboutItem.addActionListener(e -> {
            JOptionPane.showMessageDialog(this,
                    "Анимация машинки\nУправление: наведите мышь на окно.");
        });

        helpMenu.add(aboutItem);
        menuBar.add(fileMenu);
        menuBar.add(speedMenu);
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);
        // The panel goes into the content pane's BorderLayout center, filling the area below the
        // menu bar.
        add(animationPanel);
    }

    public static void main(String[] args) {

        // invokeLater runs the frame's construction and display on the event dispatch thread
        // rather than the main thread.
        SwingUtilities.invokeLater(() -> new CarAnimation().setVisible(true));
    }

}
