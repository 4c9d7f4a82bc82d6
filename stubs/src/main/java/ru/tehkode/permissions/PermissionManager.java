package ru.tehkode.permissions;

/**
 * Stand-in for PermissionsEx's permission manager, which Namer only holds.
 */
public class PermissionManager {
}
