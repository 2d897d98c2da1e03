/*
 * Pairs an owning IndexMigration with start and end time fields.
 */
package com.soldevia.security.activation;

class FileMigrationState {
    final IndexMigration owner;

    long startTime;

    long endTime;

    FileMigrationState(IndexMigration owner) {
        this.owner = owner;
    }
}
