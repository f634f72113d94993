package app.auth

/** The type the app/auth listeners read MainActivity.Companion as (MainActivity's companion implements it). */
interface MainActivityCompanion
