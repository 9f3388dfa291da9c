/*
 * Mends a fault of the host, MicroEmulator 2.0.4, that shows screens out of the order a MIDlet
 * sets them: its Display.setCurrent(Displayable) only queues the change on the display's event
 * thread, while Display.setCurrent(Alert, Displayable) makes the alert current at once, so a
 * screen set just before an alert replaces the alert when its queued change runs (and the
 * alert's timeout then finds another screen and never tells the alert's listener). Registered by
 * the stubs JAR's Java agent (GaugeFix.premain), it renames Display's setCurrent(Alert,
 * Displayable) to showAlert and puts in its place one that queues showAlert on the same event
 * thread, behind the changes set before it; the queued change of setCurrent(Displayable), which
 * runs on that thread in its turn, shows an alert with showAlert at once.
 */
package stub;

import java.lang.instrument.ClassFileTransformer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.device.ui.EventDispatcher;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class AlertOrder implements ClassFileTransformer {
    private static final String DISPLAY = "javax/microedition/lcdui/Display";
    /** The queued change of setCurrent(Displayable), which shows an alert with setCurrent(Alert, current). */
    private static final String SHOW_QUEUED = "javax/microedition/lcdui/Display$1";
    private static final String SET_ALERT = "(Ljavax/microedition/lcdui/Alert;Ljavax/microedition/lcdui/Displayable;)V";

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        final boolean display = DISPLAY.equals(name);
        if (!display && !SHOW_QUEUED.equals(name)) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassAdapter(writer) {
            /** Display: setCurrent(Alert, Displayable) becomes showAlert; Display$1 calls showAlert. */
            @Override
            public MethodVisitor visitMethod(int access, String method, String desc, String signature,
                    String[] exceptions) {
                boolean setAlert = display && "setCurrent".equals(method) && SET_ALERT.equals(desc);
                MethodVisitor visitor = super.visitMethod(access, setAlert ? "showAlert" : method, desc, signature,
                        exceptions);
                return display ? visitor : new MethodAdapter(visitor) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String called, String calledDesc) {
                        boolean setAlert = DISPLAY.equals(owner) && "setCurrent".equals(called)
                                && SET_ALERT.equals(calledDesc);
                        super.visitMethodInsn(opcode, owner, setAlert ? "showAlert" : called, calledDesc);
                    }
                };
            }

            /** Display: the new setCurrent(Alert, Displayable) calls queue(this, alert, next). */
            @Override
            public void visitEnd() {
                if (display) {
                    MethodVisitor queued = super.visitMethod(Opcodes.ACC_PUBLIC, "setCurrent", SET_ALERT, null, null);
                    queued.visitCode();
                    queued.visitVarInsn(Opcodes.ALOAD, 0);
                    queued.visitVarInsn(Opcodes.ALOAD, 1);
                    queued.visitVarInsn(Opcodes.ALOAD, 2);
                    queued.visitMethodInsn(Opcodes.INVOKESTATIC, "stub/AlertOrder", "queue",
                            "(L" + DISPLAY + ";" + SET_ALERT.substring(1));
                    queued.visitInsn(Opcodes.RETURN);
                    queued.visitMaxs(0, 0);
                    queued.visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Queues the display's showAlert(alert, next) behind the screen changes queued before. */
    public static void queue(final Display display, final Alert alert, final Displayable next) {
        try {
            Field field = Display.class.getDeclaredField("eventDispatcher");
            field.setAccessible(true);
            EventDispatcher dispatcher = (EventDispatcher) field.get(display);
            final Method showAlert = Display.class.getDeclaredMethod("showAlert", Alert.class, Displayable.class);
            dispatcher.put(dispatcher.new ShowNotifyEvent(() -> {
                try {
                    showAlert.invoke(display, alert, next);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
