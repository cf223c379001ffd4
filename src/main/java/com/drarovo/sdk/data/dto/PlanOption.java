package com.drarovo.sdk.data.dto;

/**
 * Plan option offered to the user; an id of "-1" stands for "no thank you".
 */
public class PlanOption {

    private String id;

    private String name;

    public PlanOption() {
    }

    public PlanOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
