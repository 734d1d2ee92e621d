import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel that advances frames on its own background thread only while the mouse is over it. It
 * registers itself as its own mouse listener.
 */
class AnimationPanel extends JPanel implements MouseListener, MouseMotionListener {


    private final BufferedImage[] frames;
    private int currentFrameIndex = 0;
    private volatile boolean isMouseInside = false;
    private final Thread animationThread;

    /**
     * Pause between frames in milliseconds, read by the animation thread on every step. It is
     * volatile so a change made on the event thread is seen, and it applies after the current
     * sleep.
     */
    private volatile int speedDelay = 100;

    public void setSpeed(int speedDelay) {
        this.speedDelay = speedDelay;
    }
    private BufferedImage[] currentFrames;

    private volatile boolean isFolderMode = false;
    /**
     * Replaces the shown frames with the images in this folder, without looking in subfolders. A
     * dialog reports an empty folder, no matching files, or a read failure.
     */
    public void loadImagesFromFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            JOptionPane.showMessageDialog(this, "Папка пуста!");
            return;
        }
        // The extension check ignores case, so "A.PNG" is accepted. Names sort as plain strings,
        // so "frame10.png" comes before "frame2.png".
        File[] imageFiles = Arrays.stream(files)
                .filter(f -> f.getName().toLowerCase().endsWith(".png")
                        || f.getName().toLowerCase().endsWith(".jpg")
                        || f.getName().toLowerCase().endsWith(".jpeg")
                        || f.getName().toLowerCase().endsWith(".gif"))
                .sorted(Comparator.comparing(File::getName))
                .toArray(File[]::new);
        if (imageFiles.length == 0) {
            JOptionPane.showMessageDialog(this, "В выбранной папке нет подходящих изображений!");
            return;
        }
        // Images are read into a new array and swapped in only after every file decodes, so a
        // failure keeps the previous frames showing.
        BufferedImage[] newFrames = new BufferedImage[imageFiles.length];
        try {
            for (int i = 0; i < imageFiles.length; i++) {
                newFrames[i] = ImageIO.read(imageFiles[i]);
                if (newFrames[i] == null) {
                    // ImageIO.read returns null when no reader understands the file, so that case
                    // goes through the same error dialog, with the file name as the message.
                    throw new IOException(imageFiles[i].getName());
                }
            }
            this.currentFrames = newFrames;
            this.isFolderMode = true;
            // The index goes back to 0 because the new array may be shorter than the old one.
            this.currentFrameIndex = 0;
            this.repaint();
            JOptionPane.showMessageDialog(this, "Загружено кадров: " + newFrames.length);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Ошибка при чтении файлов: " + e.getMessage());
            e.printStackTrace();
        }
    }
    private BufferedImage createDummyCar(int frameIndex, int totalFrames, Color bodyColor) {
        int width = 200;
        int height = 100;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        // Each frame shifts the car 10 pixels right. Over 5 frames the body's left edge goes 20,
        // 30, 40, 50, 60.
        int movement = frameIndex * 10;
        g2d.setColor(bodyColor);
        g2d.fillRect(20 + movement, 40, 100, 40);
        g2d.setColor(Color.BLACK);
        g2d.fillOval(30 + movement, 70, 20, 20);
        g2d.fillOval(90 + movement, 70, 20, 20);
        g2d.dispose();
        return img;
    }
    /**
     * Both arrays start as the generated frames. currentFrames is the one drawn and replaced by
     * folder loading.
     */
    public AnimationPanel() {
        this.frames = prepareImages();
        this.currentFrames = prepareImages();
        // While the mouse is outside, the loop only rechecks every 50 ms. With 5 frames the index
        // runs 0 to 4 and then wraps to 0.
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (isMouseInside) {
                            currentFrameIndex = (currentFrameIndex + 1) % currentFrames.length;
                            repaint();
                            Thread.sleep(speedDelay);
                        } else {
                            Thread.sleep(50);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        animationThread.start();

        addMouseListener(this);
        addMouseMotionListener(this);
    }

    private BufferedImage[] prepareImages() {
        int totalFrames = 5;
        // Building the default frames also clears folder mode, which hides the folder frame count.
        isFolderMode = false;
        BufferedImage[] imgs = new BufferedImage[totalFrames];
        for (int i = 0; i < totalFrames; i++) {
            imgs[i] = createDummyCar(i, totalFrames);
        }
        return imgs;
    }

    /**
     * Red body, a cabin on top and two wheels on a transparent 200x100 image. In the last frame
     * the body spans x 60 to 160, still inside the width.
     */
    private BufferedImage createDummyCar(int frameIndex, int totalFrames) {
        int width = 200;
        int height = 100;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = img.createGraphics();
        int movement = frameIndex * 10;
        g2d.setColor(Color.RED);
        g2d.fillRect(20 + movement, 40, 100, 40);

        g2d.setColor(Color.RED);
        g2d.fillRect(40 + movement, 20, 50, 25);

        g2d.setColor(Color.BLACK);
        g2d.fillOval(30 + movement, 70, 20, 20);
        g2d.fillOval(90 + movement, 70, 20, 20);
        g2d.dispose();

        return img;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.WHITE);
        // The full white fill covers whatever the previous frame left behind.
        g.fillRect(0, 0, getWidth(), getHeight());
        if (frames.length > 0) {
            // Centers the frame. A 200x100 image in a 300x150 panel lands at x 50, y 25.
            int x = (getWidth() - currentFrames[currentFrameIndex].getWidth()) / 2;
            int y = (getHeight() - currentFrames[currentFrameIndex].getHeight()) / 2;
            g.drawImage(currentFrames[currentFrameIndex], x, y, this);
        }
        if (isFolderMode) {
            g.setColor(Color.BLUE);
            g.drawString("Кадров в папке: " + currentFrames.length, 10, 40);
        }
        g.setColor(Color.GRAY);
        String status = isMouseInside ? "Статус: Анимация работает" : "Статус: Пауза (мышь снаружи)";
        g.drawString(status, 10, 20);
        // Flushes queued drawing so each frame appears promptly on toolkits that buffer graphics.
        Toolkit.getDefaultToolkit().sync();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        isMouseInside = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        isMouseInside = false;
        // Repainting here switches the status to the pause text. On entry, the animation thread
        // repaints on its next step.
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {}
    @Override
    public void mousePressed(MouseEvent e) {}
    @Override
    public void mouseReleased(MouseEvent e) {}
    @Override
    public void mouseMoved(MouseEvent e) {}
    @Override
    public void mouseDragged(MouseEvent e) {}
}
