/*
 * Row type for table objects, carrying a creation time and an optional modification time.
 */
package ru.garsalin.parkpatriot.model;

import java.util.Date;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;

@TableRef(name = "objects")
public class Object extends Entity {
    @Default("CURRENT_TIMESTAMP")
    public Date createtime;
    /**
     * Nullable, so it can stay unset until a change is made.
     */
    @Null
    public Date modifytime;
}
