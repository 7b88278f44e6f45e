/*
 * Builds JSON text by hand in one StringBuilder: callers bracket the output with begin and end,
 * open objects, write fields that each append their own trailing separator, and close objects.
 * Because every field and closing brace leaves a comma behind, the toString methods strip ",]"
 * before wrapping the array in a one-key object. Values are not escaped and call order is not
 * checked, so callers must issue the calls in a valid sequence.
 */
package com.symetor.uass.utils.hystrix;

/**
 * hystrix的json生成类
 *
 *
 */
public class JsonWriter {

    /** Json内容.*/
    private StringBuilder b = new StringBuilder();
    
    public void begin() {
        b.append("[");
    }
    
    
    /**
     * 开始写json对象
     */
    public void writeStartObject() {
        b.append("{");
    }
  
    /**
     * Always appends a comma, so the last field of an object needs the three-argument form with an
     * empty separator; toString removes a comma only before ], never before }.
     */
    public void writeStringField(String field, String value)
    {
        writeStringField(field, value, ","); 
    }
    
    /**
     * 向json对象中写入string类型
     * @param field 关键字
     * @param value 值
     * @param split 分割符
     */
    public void writeStringField(String field, String value,String  split)
    {
        b.append("\"").append(field).append("\"")
        .append(":").append("\"")
            .append(value).append("\"").append(split);
    }
    
    public void writeNumberField(String field, long value)
    {
        writeNumberField(field, value, ",");
    }
    
    
    /**
     *  向json对象中写入数值类型
     * @param field 关键字
     * @param value 值
     * @param split 分割符
     */
    public void writeNumberField(String field, long value,String  split)
    {
        b.append("\"").append(field).append("\"")
        .append(":").append(value).append(split);
    }
    
    public void writeBooleanField(String field, boolean value)
    {
        writeBooleanField(field, value, ",");
    }
    
    /**
     *  向json对象中写入布尔类型
     * @param field 关键字
     * @param value 值
     * @param split 分割符
     */
    public void writeBooleanField(String field, boolean value,String  split)
    {
        b.append("\"").append(field).append("\"")
            .append(":").append(value).append(split);
    }

    /**
     * 向json对象中写入key=json类型.
     * @param field 关键字
     */
    public void writeObjectFieldStart(String field)
    {
        // Opens a nested object under field; close it with writeEndObject, which adds the comma
        // that the next field follows.
        b.append("\"").append(field).append("\"").append(":").append("{");
    }

    /**
     * 结束写json对象
     */
    public void writeEndObject() {
        b.append("}").append(",");
    }
    
    public void end() {
        b.append("]");
    }

    /**
     * @return String Json的数据内容
     */
    @Override
    public String toString() {
        // Example: [{"a":1},{"b":2},] becomes [{"a":1},{"b":2}]; only a comma directly before ] is
        // dropped.
        String s= b.toString().replace(",]", "]");
        
        return "{\"json\":"+s+"}";
    }
    /**
     * Same cleanup as toString, but the wrapping key is arrayName, so toString("threadPools")
     * gives {"threadPools":[...]}.
     */
    public String toString(String arrayName) {
        String s= b.toString().replace(",]", "]");
        
        return "{\""+arrayName+"\":"+s+"}";
    }
}
