package com.renrira.ssms.model;

/**
 * A category of departments (e.g. teaching staff); when chosen, its staff are recipients.
 */
public class DepartmentCat extends Department {
}
