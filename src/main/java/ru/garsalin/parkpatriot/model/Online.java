/*
 * Row type for table online with a translatable name and description, a preview, and one required
 * and one optional URL.
 */
package ru.garsalin.parkpatriot.model;

import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "online", tr = true, trid = "onlineid")
public class Online extends Entity {
    @Translatable
    public String name;
    /**
     * Unlike Media.preview, this preview is not translatable.
     */
    @Null
    public String preview;
    public String url1;
    @Null
    public String url2;
    @Translatable @Null
    public String description;
}
