/*
 * Task variant that links a plan item to a phone contact, recording how the contact was picked as
 * an int code alongside name, telephone and contact URI. The two setters always change the code
 * and the fields together, while the has/is checks read only the code. toContentValues adds the
 * four contact columns on top of the base task's columns. ContactTaskBuilder rebuilds a contact
 * task from any existing Task and keeps its UUID and create date, so the result equals the source;
 * the copy constructor instead gives the copy a fresh UUID.
 */
package com.belreria.programms.myplan.model;

import android.content.ContentValues;

public class ContactTask extends Task {
    // 30: no contact, 31: contact picked by uri, 32: phone number only
    private int contactType = 30;
    private String contactName;
    private String telephone;
    private String contactUri;

    public ContactTask() { }

    /**
     * Base fields come from the builder, but TaskBuilder does not hold the repeat settings or the
     * deadline type, so they are read straight from the source task the builder was made from.
     */
    private ContactTask(ContactTaskBuilder builder) {
        super(builder);
        this.repeating = builder.task.isRepeating();
        this.repeatCount = builder.task.getRepeatCount();
        this.repeatedCount = builder.task.getRepeatedCount();
        this.deadlineType = builder.task.getDeadlineType();
        this.contactType = builder.contactType;
        this.contactName = builder.contactName;
        this.telephone = builder.telephone;
        this.contactUri = builder.contactUri;
    }

    /**
     * Copies every field, but super(task) draws a new random UUID, so the copy is a separate task
     * that does not equal the source.
     */
    public ContactTask(ContactTask task) {
        super(task);
        this.contactType = task.getContactType();
        this.contactName = task.getContactName();
        this.telephone = task.getTelephone();
        this.contactUri = task.getContactUri();
    }

    public ContactTask(String topic) {
        super(topic);
    }

    @Override
    public ContentValues toContentValues() {
        // Starts from the base task's columns so that one row holds both the common fields and the
        // contact fields.
        ContentValues values = super.toContentValues();
        values.put("telephone", getTelephone());
        values.put("contact_type", getContactType());
        values.put("contact_name", getContactName());
        values.put("contact_uri", getContactUri());
        return values;
    }

    public void setPhoneContact(String contactName, String telephone) {
        // Clearing the URI keeps isUriContact false and stops a URI left over from an earlier pick
        // from being stored.
        this.contactType = 32;
        this.contactUri = null;
        this.contactName = contactName;
        this.telephone = telephone;
    }

    public void setUriContact(String uri, String contactName, String telephone) {
        this.contactType = 31;
        this.contactUri = uri;
        this.contactName = contactName;
        this.telephone = telephone;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactUri() {
        return contactUri;
    }

    public int getContactType() {
        return contactType;
    }

    public static class ContactTaskBuilder extends TaskBuilder {

        /**
         * Source task, kept only so that the ContactTask constructor can copy the repeat fields
         * that the base builder lacks.
         */
        private final Task task;
        private int contactType = 30;
        private String contactName;
        private String telephone;
        private String contactUri;

        /**
         * Keeps the source UUID and create date, so the built task equals the source. The built
         * task takes repeating, repeatCount, repeatedCount and deadlineType from the source too.
         */
        public ContactTaskBuilder(Task task) {
            super(task.getUuid(), task.createDate);
            this.task = task;
            this.setTheme(task.theme);
            this.setTitle(task.title);
            this.setDescription(task.description);
            this.setDeadlineDate(task.deadlineDate);
            this.setCompletedDate(task.completedDate);
            this.setNotifyDeadline(task.notifyDeadline);
            this.setImportance(task.importance);
            this.setColor(task.color);
        }

        public ContactTaskBuilder setContactType(int contactType) {
            this.contactType = contactType;
            return this;
        }

        public ContactTaskBuilder setContactName(String contactName) {
            this.contactName = contactName;
            return this;
        }

        public ContactTask build() {
            return new ContactTask(this);
        }

        public ContactTaskBuilder setTelephone(String telephone) {
            this.telephone = telephone;
            return this;
        }

        public ContactTaskBuilder setContactUri(String contactUri) {
            this.contactUri = contactUri;
            return this;
        }
    }

    /**
     * Any code other than 30 counts as a contact, so a value passed to setContactType other than
     * 31 or 32 still makes this return true.
     */
    public boolean hasContact() {
        return contactType != 30;
    }

    public boolean isPhoneContact() {
        return contactType == 32;
    }

    public boolean isUriContact() {
        return contactType == 31;
    }
}
