/*
 * Row type for table persons: contact and profile data, an owning organization, a country and
 * several integer status codes, with name, position and rank translatable.
 */
package ru.garsalin.parkpatriot.model;

import java.util.Date;

import ru.garsalin.parkpatriot.model.annotation.Default;
import ru.garsalin.parkpatriot.model.annotation.FK;
import ru.garsalin.parkpatriot.model.annotation.Null;
import ru.garsalin.parkpatriot.model.annotation.TableRef;
import ru.garsalin.parkpatriot.model.annotation.Translatable;

@TableRef(name = "persons", tr = true, trid = "personid")
public class Person extends Entity {
    @Null
    @Translatable
    public String name;
    @Null
    public String email;
    @Null
    public String site;
    @Null
    public String phone;
    @Null
    @Translatable
    public String position;
    @Null
    @Translatable
    public String rank;
    /**
     * A string column, separate from the Badge class, which is not stored here.
     */
    @Null
    public String badge;
    /**
     * Required reference; deleting the organization deletes its persons.
     */
    @FK(entity = Organization.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer organizationid;
    public String notes;
    public Date birthdate;
    public String birthplace;
    public String photo;
    public String citizenship;
    public String passport;
    public String issued_to;
    @Default("0")
    public Integer ordernum;
    public String sex;
    /**
     * The default of 1 only meets the foreign key when a countries row with id 1 exists.
     */
    @Default("1")
    @FK(entity = Countrie.class, field = "id", onUpdate = "CASCADE", onDelete = "CASCADE")
    public Integer country_id;
    @Null
    public String security_request_num;
    /**
     * These four status ids are plain Integers with no FK, so nothing declared here limits their
     * values.
     */
    @Default("0")
    public Integer person_status_id;
    @Default("0")
    public Integer person_status_security_id;
    @Default("0")
    public Integer badge_issued_status_id;
    @Default("0")
    public Integer badge_status_id;
}
