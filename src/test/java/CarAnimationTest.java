import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CarAnimationTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Robot robot;
    private CarAnimation frame;
    private AnimationPanel panel;

    @Before
    public void open() throws Exception {
        robot = new Robot();
        // The pointer starts outside the window because the animation runs only while the mouse is
        // over the panel.
        robot.mouseMove(0, 0);
        SwingUtilities.invokeAndWait(() -> {
            frame = new CarAnimation();
            frame.setVisible(true);
        });
        panel = find(frame.getContentPane(), AnimationPanel.class);
        settle();
    }

    @After
    public void close() throws Exception {
        robot.mouseMove(0, 0);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void startsWithMenusAndRedCarOnWhite() {
        assertEquals("Анимация с машинкой", frame.getTitle());
        JMenuBar menuBar = frame.getJMenuBar();
        assertEquals(3, menuBar.getMenuCount());
        assertEquals("Файл", menuBar.getMenu(0).getText());
        assertEquals("Скорость машинки", menuBar.getMenu(1).getText());
        assertEquals("Справка", menuBar.getMenu(2).getText());
        assertEquals(Color.RED.getRGB(), center());
        // Two pixels in from the corner keeps any edge out of the sample.
        assertEquals(Color.WHITE.getRGB(), shot(panel.getWidth() - 2, panel.getHeight() - 2, 1, 1)[0]);
    }

    @Test
    public void animatesWhileMouseInsideAndShowsPauseWhenItLeaves() throws Exception {
        int[] pauseStatus = status();
        hover();
        int[] running = whole();
        robot.delay(400);
        assertFalse(Arrays.equals(running, whole()));
        assertFalse(Arrays.equals(pauseStatus, status()));
        robot.mouseMove(0, 0);
        settle();
        int[] stopped = whole();
        robot.delay(400);
        assertArrayEquals(stopped, whole());
        assertArrayEquals(pauseStatus, status());
    }

    @Test
    public void loadsImagesSortedByNameAndKeepsThemOnUnsuitableFolders() throws Exception {
        File images = temp.newFolder("images");
        image(new File(images, "d.jpg"), Color.YELLOW);
        image(new File(images, "c.gif"), Color.ORANGE);
        image(new File(images, "b.jpeg"), Color.MAGENTA);
        // Upper-case extension and name "a" make this the first frame once sorted, so green must
        // show in the centre.
        image(new File(images, "a.PNG"), Color.GREEN);
        new File(images, "notes.txt").createNewFile();
        File withoutImages = temp.newFolder("text");
        new File(withoutImages, "readme.txt").createNewFile();
        File unreadable = temp.newFolder("unreadable");
        // An empty file with an image extension cannot be decoded, which leads to the read error
        // message.
        new File(unreadable, "car.png").createNewFile();
        assertFalse(showsFolderCount());

        assertEquals("Загружено кадров: 4", load(images));
        assertEquals(Color.GREEN.getRGB(), center());
        assertTrue(showsFolderCount());

        assertEquals("Папка пуста!", load(temp.newFolder("empty")));
        assertEquals("В выбранной папке нет подходящих изображений!", load(withoutImages));
        assertTrue(load(unreadable).startsWith("Ошибка при чтении файлов: "));
        // Failed loads keep the frames loaded before.
        assertEquals(Color.GREEN.getRGB(), center());
    }

    @Test
    public void speedMenuChangesHowFastFramesAdvance() throws Exception {
        hover();
        click("Медленно");
        settle();
        int slow = changesIn(1500);
        click("Быстро");
        settle();
        int fast = changesIn(1500);
        // Slow must move at all, and fast must change frames more than twice as often in the same
        // time.
        assertTrue("медленно " + slow + ", быстро " + fast, slow > 0 && fast > 2 * slow);
    }

    @Test
    public void aboutShowsHowToUse() throws Exception {
        click("О программе");
        assertEquals("Анимация машинки\nУправление: наведите мышь на окно.", message());
    }

    private void settle() {
        robot.waitForIdle();
        // The fixed delay gives timer-driven repaints time to reach the screen after the event
        // queue empties.
        robot.delay(300);
    }

    private void hover() {
        Point corner = panel.getLocationOnScreen();
        robot.mouseMove(corner.x + panel.getWidth() / 2, corner.y + panel.getHeight() / 2);
        settle();
    }

    private int[] shot(int x, int y, int width, int height) {
        Point corner = panel.getLocationOnScreen();
        BufferedImage image = robot.createScreenCapture(new Rectangle(corner.x + x, corner.y + y, width, height));
        return image.getRGB(0, 0, width, height, null, 0, width);
    }

    private int[] whole() {
        return shot(0, 0, panel.getWidth(), panel.getHeight());
    }

    private int[] status() {
        // The top 25 rows hold the status line that changes between running and pause.
        return shot(0, 0, panel.getWidth(), 25);
    }

    private int center() {
        return shot(panel.getWidth() / 2, panel.getHeight() / 2, 1, 1)[0];
    }

    private boolean showsFolderCount() {
        // The 40×20 area just below the status line counts as showing the frame count if any pixel
        // is pure blue.
        return IntStream.of(shot(10, 26, 40, 20)).anyMatch(rgb -> rgb == Color.BLUE.getRGB());
    }

    private int changesIn(long millis) {
        int changes = 0;
        int[] last = whole();
        // Milliseconds to nanoseconds: 1500 becomes 1 500 000 000.
        for (long end = System.nanoTime() + millis * 1_000_000; System.nanoTime() < end; ) {
            int[] now = whole();
            if (!Arrays.equals(last, now)) {
                changes++;
            }
            last = now;
        }
        return changes;
    }

    private void click(String text) {
        JMenuBar menuBar = frame.getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                JMenuItem item = menu.getItem(j);
                if (text.equals(item.getText())) {
                    // Posted with invokeLater because the item may open a modal dialog;
                    // invokeAndWait would block this thread until the dialog closed, and only this
                    // thread can find and close it.
                    SwingUtilities.invokeLater(item::doClick);
                    return;
                }
            }
        }
        throw new AssertionError("Нет пункта меню " + text);
    }

    private String load(File folder) throws Exception {
        click("Использовать картинки из папки");
        JFileChooser chooser = await(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
        // The message is read before settling; settle then lets the panel repaint once the dialog
        // is gone.
        String message = message();
        settle();
        return message;
    }

    private String message() throws Exception {
        JOptionPane pane = await(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return String.valueOf(pane.getMessage());
    }

    private <T extends Component> T await(Class<T> type) throws InterruptedException {
        // Polls 200 times every 50 ms, so at most about 10 seconds before failing.
        for (int attempt = 0; attempt < 200; attempt++) {
            for (Window window : Window.getWindows()) {
                // Disposed dialogs from earlier calls stay in Window.getWindows(), so only showing
                // windows are searched.
                T found = window.isShowing() ? find(window, type) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Нет окна с " + type.getSimpleName());
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            // Depth-first, returning the first match.
            T found = type.isInstance(child) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void image(File file, Color color) throws Exception {
        // No alpha channel, which the JPEG writer cannot encode.
        BufferedImage image = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 60, 30);
        g.dispose();
        String name = file.getName();
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1).toLowerCase(), file);
    }
}
