/*
 * An immutable pair whose equality and hash use only the key, so pairs with the same key but
 * different values are equal and collapse to one entry in a set or map key.
 */
package com.galvafen.sdk.common;

/**
 * key-value pair
 */
public class KeyValue {

    /** 键值对关联的key */
    public final String key;

    /** 键值对对应的值 */
    public final Object value;

    /**
     * 构造器，创建一个新 KeyValue
     *
     * @param key   资源数据key
     * @param value 资源数据value
     */
    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 返回一个String类型的value.
     *
     * @return 如果value为null，返回null, 否则调用 value.toString()
     */
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        KeyValue other = (KeyValue) obj;
        // Null keys equal each other, and the value is never compared: ("a",1) equals ("a",2).
        return (key == null) ? (other.key == null) : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which matches equals treating all null keys as equal.
        return (key != null) ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "KeyValue{" +
                "key='" + key + '\'' +
                ", value=" + value +
                '}';
    }
}
