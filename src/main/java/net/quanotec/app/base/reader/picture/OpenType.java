/*
 * Defines the key under which an open mode is passed, and the three picture-screen modes (examine,
 * edit, camera), each carrying a fixed integer code.
 */
package net.quanotec.app.base.reader.picture;

/**
 * 拍照或编辑
 */
public class OpenType {
    /**
     * 打开方式标志
     */
    public static final String OPEN_TYPE = "OpenType";

    /**
     * 打开方式种类
     */
    public enum Type {
        /**
         * 查看
         */
        EXAMINE(1),
        /**
         * 编辑
         */
        EDIT(2),
        /**
         * 拍照
         */
        CAMERA(3);

        private int nCode;

        private Type(int _nCode) {
            this.nCode = _nCode;
        }

        @Override
        public String toString() {
            // Returns the numeric code as text, so CAMERA gives "3" rather than the constant name.
            return String.valueOf(nCode);
        }

        public int toInteger() {
            return nCode;
        }
    }

}
