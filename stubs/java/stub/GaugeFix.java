/*
 * Mends a fault of the host, MicroEmulator 2.0.4, that keeps every Alert from taking an activity
 * indicator: its javax.microedition.lcdui.Gauge declares preferred-size fields of its own that
 * nothing sets (0), and Alert.setIndicator refuses a gauge unless they are -1 (an unlocked
 * preferred size, which every new item has on the phone). Loaded as a Java agent
 * (-javaagent:target/suite-1.0-stubs.jar, as the README command and the test JVM do), it has
 * Gauge's constructors set both fields to -1. The rest of Alert's indicator check is untouched.
 */
package stub;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class GaugeFix implements ClassFileTransformer {
    private static final String GAUGE = "javax/microedition/lcdui/Gauge";

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new GaugeFix());
        instrumentation.addTransformer(new AlertOrder());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (!GAUGE.equals(name)) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassAdapter(writer) {
            @Override
            public MethodVisitor visitMethod(int access, String method, String desc, String signature,
                    String[] exceptions) {
                MethodVisitor visitor = super.visitMethod(access, method, desc, signature, exceptions);
                if (!"<init>".equals(method)) {
                    return visitor;
                }
                return new MethodAdapter(visitor) {
                    @Override
                    public void visitInsn(int opcode) {
                        if (opcode == Opcodes.RETURN) {
                            unlock("prefWidth");
                            unlock("prefHeight");
                        }
                        super.visitInsn(opcode);
                    }

                    private void unlock(String field) {
                        super.visitVarInsn(Opcodes.ALOAD, 0);
                        super.visitInsn(Opcodes.ICONST_M1);
                        super.visitFieldInsn(Opcodes.PUTFIELD, GAUGE, field, "I");
                    }
                };
            }
        }, 0);
        return writer.toByteArray();
    }
}
