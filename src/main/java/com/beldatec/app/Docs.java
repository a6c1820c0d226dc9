package com.beldatec.app;

/**
 * Offline text for the in-app help, privacy policy and terms of use.
 */
public final class Docs {

  /**
   * The private constructor blocks instantiation, because the class only groups static constants.
   * Since the class is also final, it cannot be subclassed either. Any new text belongs in another
   * static field, not in an instance.
   */
  private Docs() {}

  /**
   * A static final String set from a literal is a compile-time constant in Java. The compiler
   * therefore copies its value into every class that reads it. If this value changes, classes that
   * refer to it must be recompiled, or they keep showing the old version string.
   */
  public static final String VERSION = "5.4.1";
  /**
   * The two literals are joined by "+", which is a constant expression, so the compiler folds them
   * into one string. The embedded "\n" puts the rights notice on its own line when the string is
   * shown in a multi-line view. In a single-line view, that break may be drawn differently or
   * dropped.
   */
  public static final String COPYRIGHT =
    "© 2026 Sam Sample · owner@beenatna.example\n" +
    "All rights reserved.";
  /**
   * This is only the site's root address, with no path. Pages under it are written out in full
   * inside the ABOUT text and do not reuse this field. Changing this constant therefore leaves
   * those embedded addresses as they are.
   */
  public static final String DOWNLOAD_URL = "https://beenatna.example";

  // ---- Quick user manual (short steps in English, French and Arabic) ----
  public static final String MANUAL_EN =
    "QUICK USER MANUAL\n\n" +
    "1. Install & register\n" +
    "Open the download link, install the app (allow \"Install unknown apps\" if asked). Open Beenatna, enter your name, mobile number, a PIN and optionally your email, then tap Register.\n\n" +
    "2. Join or create a group\n" +
    "Your admin adds you to a group with your mobile number. To start your own group, tap the group name at the top › \"+ Create a new group\".\n\n" +
    "3. See the matches\n" +
    "The Matches tab lists all matches. Green = fully paid, red = payment pending. Tap a match to see the players, substitutes, guests, costs, location, teams and score.\n\n" +
    "3b. Answer Present / Maybe / Absent\n" +
    "Open the match (or the Join link on WhatsApp), tap Present and choose Team A or B. Full team = waiting list.\n\n" +
    "4. Pay your share\n" +
    "Open the match › \"I've paid — mark as paid\". When the admin confirms, you get a WhatsApp message and a notification. If you have not paid 24 hours after the match you will receive: \"Hey, Hbibna, rigli rouhek\".\n\n" +
    "5. Follow your log\n" +
    "The My log tab shows every match you played with date, time, team, result 🏆 and payment status.\n\n" +
    "6. For admins\n" +
    "Create matches, add costs, pin the location on the map, pick players (extras become substitutes), make teams, record the score, give 🏅 fair-play or 🟨 yellow cards (2 yellows = banned from the next match) and confirm payments. The Home tab shows the \"Kouhh\" list of who still owes what.\n\n" +
    "7. Your profile\n" +
    "More › My profile: change your name, email, photo or emoji avatar.\n\n" +
    "8. Chat\n" +
    "Tap the 💬 Chat tab to talk with your group. Each match has its own thread too (open the match › \"💬 Match chat\"). Tap 📎 to send a photo or a short video (max 60 seconds). Hold 🎤 to record a voice note and let go to send, or tap it once and use Send/Cancel. Tap any message to react with an emoji, reply, copy or see who has seen it. Admins can delete messages and pin match details.\n\n" +
    "9. Club branding (admins)\n" +
    "Group name at the top › \"🎨 Club name & logo\" to show your club's name, logo and colour.\n\n" +
    "10. Waiting for approval\n" +
    "If Beenatna is full, you get a request code. Tap \"Send request on WhatsApp\" (or email) and wait for the owner to approve you, then tap \"Check again\".\n\n" +
    "11. Privacy & terms\n" +
    "More › Privacy policy / Terms of use.";

  /**
   * The French manual keeps the English manual's layout: a title, then numbered headings, each
   * followed by a body, with sections separated by "\n\n". Some on-screen labels, such as «
   * Register », « + Create a new group » and « Check again », stay in English inside the French
   * guillemets. The text names these controls as their labels read, so if a button label is
   * renamed, the matching quoted text here must change too.
   */
  public static final String MANUAL_FR =
    "GUIDE RAPIDE\n\n" +
    "1. Installer et s'inscrire\n" +
    "Ouvrez le lien de téléchargement et installez l'application (autorisez « Installer des applis inconnues » si demandé). Ouvrez Beenatna, saisissez votre nom, votre numéro de mobile, un code PIN et, si vous le souhaitez, votre e-mail, puis touchez « Register ».\n\n" +
    "2. Rejoindre ou créer un groupe\n" +
    "Votre admin vous ajoute à un groupe avec votre numéro. Pour créer votre propre groupe, touchez le nom du groupe en haut › « + Create a new group ».\n\n" +
    "3. Voir les matchs\n" +
    "L'onglet Matches liste tous les matchs. Vert = entièrement payé, rouge = paiement en attente. Touchez un match pour voir les joueurs, remplaçants, invités, frais, lieu, équipes et score.\n\n" +
    "4. Payer votre part\n" +
    "Ouvrez le match › « I've paid — mark as paid ». Quand l'admin confirme, vous recevez un message WhatsApp et une notification. Si vous n'avez pas payé 24 h après le match, vous recevrez : « Hey, Hbibna, rigli rouhek ».\n\n" +
    "5. Suivre votre historique\n" +
    "L'onglet My log affiche chaque match joué avec la date, l'heure, l'équipe, le résultat 🏆 et l'état du paiement.\n\n" +
    "6. Pour les admins\n" +
    "Créez les matchs, ajoutez les frais, épinglez le lieu sur la carte, choisissez les joueurs (les joueurs en trop deviennent remplaçants), formez les équipes, saisissez le score, donnez un carton 🏅 fair-play ou 🟨 jaune (2 jaunes = suspendu au match suivant) et confirmez les paiements. L'onglet Home affiche la liste « Kouhh » de qui doit combien.\n\n" +
    "7. Votre profil\n" +
    "More › My profile : modifiez votre nom, votre e-mail, votre photo ou votre avatar emoji.\n\n" +
    "8. Discussion\n" +
    "Touchez l'onglet 💬 Chat pour discuter avec votre groupe. Chaque match a aussi son propre fil (ouvrez le match › « 💬 Match chat »). Touchez 📎 pour envoyer une photo ou une courte vidéo (60 secondes max). Maintenez 🎤 pour enregistrer un message vocal et relâchez pour l'envoyer, ou touchez une fois puis Envoyer/Annuler. Touchez un message pour réagir avec un emoji, répondre, copier ou voir qui l'a lu. L'admin peut supprimer des messages et épingler les détails du match.\n\n" +
    "9. Identité du club (admins)\n" +
    "Nom du groupe en haut › « 🎨 Club name & logo » pour afficher le nom, le logo et la couleur du club.\n\n" +
    "10. En attente d'approbation\n" +
    "Si Beenatna est complet, vous recevez un code de demande. Touchez « Envoyer la demande sur WhatsApp » (ou par e-mail) et attendez l'approbation du propriétaire, puis touchez « Check again ».\n\n" +
    "11. Confidentialité et conditions\n" +
    "Plus › Politique de confidentialité / Conditions d'utilisation.";

  /**
   * The Arabic manual is written right to left, but it embeds left-to-right Latin labels such as
   * Register, Matches, My log and Check again, plus emoji. The final display order depends on the
   * bidirectional layout of the view that renders it. Its sections use the same "\n\n" separator
   * as the other two manuals, so code that splits any manual into sections works on all three. The
   * quoted labels must match the actual button text, so renaming a control means editing this
   * string as well.
   */
  public static final String MANUAL_AR =
    "دليل الاستخدام السريع\n\n" +
    "١. التثبيت والتسجيل\n" +
    "افتح رابط التحميل وثبّت التطبيق (اسمح بـ «تثبيت التطبيقات غير المعروفة» إذا طُلب منك). افتح Beenatna وأدخل اسمك ورقم هاتفك ورمز PIN، وبريدك الإلكتروني إن أردت، ثم اضغط Register.\n\n" +
    "٢. الانضمام إلى مجموعة أو إنشاؤها\n" +
    "يضيفك المشرف إلى المجموعة برقم هاتفك. لإنشاء مجموعتك الخاصة، اضغط على اسم المجموعة في الأعلى ثم «+ Create a new group».\n\n" +
    "٣. عرض المباريات\n" +
    "تعرض علامة التبويب Matches كل المباريات. الأخضر = مدفوعة بالكامل، الأحمر = دفعات معلّقة. اضغط على المباراة لرؤية اللاعبين والاحتياط والضيوف والتكاليف والموقع والفرق والنتيجة.\n\n" +
    "٤. دفع حصتك\n" +
    "افتح المباراة ثم «I've paid — mark as paid». عندما يؤكد المشرف، تصلك رسالة واتساب وإشعار. إذا لم تدفع خلال 24 ساعة بعد المباراة سيصلك: «Hey, Hbibna, rigli rouhek».\n\n" +
    "٥. سجلّك\n" +
    "تعرض علامة التبويب My log كل مباراة لعبتها مع التاريخ والوقت والفريق والنتيجة 🏆 وحالة الدفع.\n\n" +
    "٦. للمشرفين\n" +
    "أنشئ المباريات، أضف التكاليف، حدّد الموقع على الخريطة، اختر اللاعبين (الزائدون عن العدد يصبحون احتياطًا)، كوّن الفرق، سجّل النتيجة، امنح بطاقة 🏅 اللعب النظيف أو 🟨 صفراء (بطاقتان = إيقاف عن المباراة التالية) وأكّد الدفعات. تعرض علامة التبويب Home قائمة «Kouhh» بمن عليه دين وكم.\n\n" +
    "٧. ملفك الشخصي\n" +
    "More ثم My profile: غيّر اسمك أو بريدك أو صورتك أو الرمز التعبيري.\n\n" +
    "8. الدردشة\n" +
    "اضغط على تبويب 💬 الدردشة للتحدث مع مجموعتك. لكل مباراة محادثة خاصة بها أيضاً (افتح المباراة › \"💬 Match chat\"). اضغط 📎 لإرسال صورة أو فيديو قصير (60 ثانية كحد أقصى). اضغط مطولاً على 🎤 لتسجيل رسالة صوتية ثم اترك للإرسال، أو اضغط مرة واحدة واستخدم إرسال/إلغاء. اضغط على أي رسالة للتفاعل برمز تعبيري أو الرد أو النسخ أو معرفة من شاهدها. يمكن للمشرف حذف الرسائل وتثبيت تفاصيل المباراة.\n\n" +
    "9. هوية النادي (للمشرفين)\n" +
    "اسم المجموعة في الأعلى › \"🎨 Club name & logo\" لإظهار اسم النادي وشعاره ولونه.\n\n" +
    "10. في انتظار الموافقة\n" +
    "إذا اكتمل عدد مستخدمي بيناتنا، ستحصل على رمز طلب. اضغط \"إرسال الطلب عبر واتساب\" (أو البريد) وانتظر موافقة المالك، ثم اضغط \"Check again\".\n\n" +
    "11. الخصوصية والشروط\n" +
    "المزيد › سياسة الخصوصية / شروط الاستخدام.";

  // ---- ABOUT (feature description) ----
  public static final String[][] ABOUT = {
    {"What is Beenatna?",
     "Beenatna (بيناتنا, \"between us\") organises your sports groups and splits the costs fairly. " +
     "Create a group for volleyball, football, basketball, padel, cycling or any activity you name, " +
     "schedule matches, record the costs, and everyone sees who has paid in real time."},
    {"Accounts",
     "• Register with your mobile number and a 4–8 digit PIN. Your email is optional and is only used for notifications.\n" +
     "• Log in on any phone with the same number and PIN.\n" +
     "• Forgot your PIN? Ask a group admin to reset it, then register again with the same number. Your history is kept."},
    {"Groups",
     "• Anyone can create a group from the group selector at the top (tap the group name). The creator is the group admin.\n" +
     "• Each group has its own activity, icon, currency and number of players per match (for example 12 " +
     "for volleyball, 10 for 5-a-side football, 4 for padel, 0 = no limit).\n" +
     "• Admins add members one by one or import many at once from the phone contacts, and can edit, make " +
     "admin, mark as guest or remove them.\n" +
     "• Removing a member hides them from the group but keeps their match history."},
    {"Roles",
     "• Admin: creates and edits matches, adds costs, makes teams, records the score, gives cards, " +
     "confirms payments and manages members.\n" +
     "• Player: sees everything in the group, marks their own payment as paid, and follows their own log.\n" +
     "• Guest: plays but does not pay and is not counted in the split.\n" +
     "• Substitute: when more players join than the match limit, the extra players (in the order they " +
     "were picked) become substitutes. Substitutes pay their share like any other player. The admin can " +
     "promote or demote a substitute at any time."},
    {"Matches",
     "• Admin taps \"+ New match\", sets the name, date and time, the person collecting the money, the " +
     "player limit and the location.\n" +
     "• Location: tap \"Pin on map\" to drop a pin on the map (search a place or tap the map), or paste a " +
     "Google Maps link. Everyone can tap \"Open in Google Maps\" for directions.\n" +
     "• Pick the players in the order they confirmed. The ones beyond the limit become substitutes.\n" +
     "• All registered members receive a notification when a match is created."},
    {"Costs and payments",
     "• The admin adds costs (court, balls, water, transport, fees, food…). The total is split equally " +
     "between all paying players: regular players and substitutes. Guests pay nothing.\n" +
     "• Each player opens the match and taps \"I've paid\" (the amount can be changed for partial " +
     "payments). The admin is notified.\n" +
     "• The admin taps the player and \"Confirm payment\". WhatsApp opens with a ready confirmation " +
     "message for the payer, and the payer also gets an in-app notification.\n" +
     "• Matches are shown in GREEN when every share is confirmed, and in RED while payments are pending."},
    {"Self-enrolment (new in 4.0)",
     "• When a match is created, everyone is notified and the admin can announce it on WhatsApp with a Join link.\n" +
     "• Open the match and answer ✅ Present, 🤔 Maybe or ❌ Absent. Present lets you pick Team A, Team B or any team. " +
     "Each team holds half of the player limit; when it is full you join the waiting list and are moved in automatically when someone drops.\n" +
     "• You get a confirmation you can send to yourself on WhatsApp.\n" +
     "• The admin sets when enrolment closes, whether a late drop still pays, and weekly repeat. " +
     "Teams can still be random, set manually, balanced or locked."},
    {"Group wallet (new in 4.0)",
     "• Pay more than your share (e.g. 30 instead of 10) and, once the admin confirms, the extra is kept " +
     "as credit in that group and used automatically for your next matches.\n" +
     "• Optional: the admin can carry unpaid shortfalls to the next match.\n" +
     "• Home shows your wallet; tap it for the full statement. You can request a top-up; the admin confirms it.\n" +
     "• Admins see all balances, cash held by each collector with suggested handovers, and can adjust, refund or settle."},
    {"Automatic reminders",
     "24 hours after a match, every player who has not paid receives the reminder \"Hey, Hbibna, rigli " +
     "rouhek\" with the amount due. Admins can also send a WhatsApp reminder at any time from the player menu."},
    {"Teams, score and trophy",
     "The admin generates random teams from the main players (substitutes are listed separately), then " +
     "records the final score. The winning team gets a 🏆 trophy in the match, in the match list and in " +
     "each winner's log."},
    {"Fair play and yellow cards",
     "• The admin can name a 🏅 fair player (best player) or give a 🟨 yellow card (trouble maker), " +
     "with an optional note.\n" +
     "• Two yellow cards = 🟥 banned from the next match. The player cannot be added to that match, then " +
     "the ban is cleared automatically.\n" +
     "• The admin can remove a card or lift a ban from the member menu."},
    {"Dashboard",
     "The Home tab shows the group at a glance: next match, money spent, payments still pending, the " +
     "\"Kouhh\" list with every name and amount still owed, top attendance, most wins, fair-play leaders " +
     "and cards, plus your latest notifications."},
    {"My log",
     "Every player sees each match they played, sorted by date and time, with their team, the result and " +
     "trophy, their share, and when their payment was reported and confirmed."},
    {"Photos and avatars",
     "In More › My profile, choose a photo from your gallery or pick an emoji avatar. " +
     "Everyone in your groups sees it."},
    {"Notifications",
     "Beenatna checks for news about every 15 minutes, even when the app is closed, and whenever you open it. " +
     "Allow notifications when Android asks. On some phones you may need to turn off battery optimisation " +
     "for Beenatna so notifications arrive on time. Email notifications are planned; your email is saved for that purpose only."},
    {"Chat",
     "Every group has a chat tab, and every match can have its own thread (open a match › \"💬 Match chat\").\n" +
     "Send text, emoji reactions and replies, photos (compressed in the app), short videos (up to 60 seconds, max 8 MB) " +
     "and voice notes (hold the 🎤 button to record, or tap it once for hands-free recording).\n" +
     "You see unread counts on the Chat tab and \"✓✓ Seen by\" under your messages. Tap a message to react, " +
     "reply, copy, see who read it, or delete your own message.\n" +
     "Photos, videos and voice notes are kept for 75 days, then removed automatically to keep the service free."},
    {"Chat for admins",
     "Admins can delete any message and pin messages to the top. On a match, \"📌 Pin match details in group " +
     "chat\" posts the date, place, players and cost and pins it.\n" +
     "The app posts automatically in the chat when a match is created and when a payment is confirmed."},
    {"Club branding",
     "Optional: a group admin can set the club name, logo and colour (group name at the top › " +
     "\"🎨 Club name & logo\", or More › Club name & logo). Everyone in the group then sees the club logo " +
     "and name at the top of the app."},
    {"User limit and approval",
     "Beenatna is free for the first 40 users. After that, new accounts wait for approval: the app shows a " +
     "6-digit request code and buttons to send it to the owner by WhatsApp or email. Once approved, tap " +
     "\"Check again\"."},
    {"Legal",
     "Read the Privacy policy and Terms of use in More, or at https://beenatna.example/privacy.html and " +
     "https://beenatna.example/terms.html. By registering you accept them."},
    {"Privacy",
     "Mobile numbers and emails are visible only to group admins and to the person themselves. PINs are " +
     "stored encrypted. Data is stored in the group's own Supabase database.\n" +
     "Usage statistics (time spent in the app, screens opened, actions and shares) are recorded and visible " +
     "only to the app owner, to run and improve the service. See the Privacy policy."},
    {"Support", "Questions or ideas: owner@beenatna.example"}
  };

  // ---- PRIVACY POLICY ----
  public static final String[][] PRIVACY = {
    {"Privacy policy",
     "Beenatna · last updated 7 November 2026\n" +
     "Owner and data controller: Sam Sample, Doha, Qatar · owner@beenatna.example"},
    {"What we collect",
     "• Account: your name, mobile number, PIN (stored only as a secure hash), optional email, photo or emoji avatar.\n" +
     "• Group data: groups, matches, players, guests, costs, payment statuses, teams, scores, cards and match locations you or your admin enter.\n" +
     "• Chat: messages, reactions, photos, videos and voice notes you send, and who has read them.\n" +
     "• Usage: when you log in, time spent in the app, screens opened, actions taken, what you share and to which app or WhatsApp number, and the device type (Android, iPhone or web)."},
    {"Why we use it",
     "To run the service (split costs, track payments, show chat), to send reminders and notifications, " +
     "to keep the service within its free user limit, to prevent abuse, and to improve the app. We do not " +
     "sell your data and we do not show advertising."},
    {"Who can see it",
     "• Members of your group see the group, its matches, players, payment statuses and chat.\n" +
     "• Group admins can manage the group and delete chat messages.\n" +
     "• Only the app owner can see the usage statistics and the list of registered users.\n" +
     "• Data is hosted by Supabase (cloud database). WhatsApp messages you choose to send go through WhatsApp under its own policy."},
    {"How long we keep it",
     "Photos, videos and voice notes in the chat are deleted automatically after 75 days. Usage records are " +
     "kept for up to 12 months. Your account and group data are kept until you or your admin delete them, " +
     "or you ask us to delete your account."},
    {"Your rights",
     "In line with Qatar Law No. 13 of 2016 on the Protection of Personal Data Privacy (PDPPL), you can ask " +
     "to access, correct or delete your personal data, or object to its processing. Email " +
     "owner@beenatna.example and we will reply within 30 days."},
    {"Security",
     "Access to data goes through checked server functions tied to your login. PINs are hashed. " +
     "No system is perfectly secure; choose a PIN you do not use elsewhere."},
    {"Children", "Beenatna is not intended for children under 13."},
    {"Changes",
     "We may update this policy. The date at the top shows the latest version. Continuing to use the app " +
     "means you accept the updated policy."}
  };

  // ---- TERMS OF USE ----
  public static final String[][] TERMS = {
    {"Terms of use",
     "Beenatna · last updated 7 November 2026\n" +
     "© 2026 Sam Sample · owner@beenatna.example. All rights reserved."},
    {"The service",
     "Beenatna helps groups organise matches, split costs, track payments and chat. It is provided free " +
     "of charge, \"as is\", without any warranty. Features may change at any time."},
    {"Your account",
     "Register with your own mobile number and keep your PIN private. You are responsible for activity on " +
     "your account. Access may be limited to a set number of users; new users may need the owner's approval."},
    {"Money and payments",
     "Beenatna does not process or hold money. It only records what group members report. Admins confirm " +
     "payments. Any disagreement about money is between the members of the group."},
    {"Acceptable use",
     "Do not post illegal, hateful, harassing, sexual or violent content, spam, or other people's private " +
     "information. Respect the laws of Qatar and of your country. Admins and the owner may delete content " +
     "and suspend accounts that break these rules."},
    {"Your content",
     "You keep the rights to the messages and media you send. You allow Beenatna to store and show them to " +
     "your group to provide the service. Chat media is deleted after 75 days."},
    {"Clubs",
     "Clubs may show their own name and logo inside their groups. A club must own the rights to the logo it uploads."},
    {"Liability",
     "To the extent allowed by law, the owner is not liable for indirect losses, lost data, or disputes " +
     "between users arising from the use of the app."},
    {"Intellectual property",
     "The Beenatna name, logo, app and website belong to Sam Sample. Do not copy, resell or " +
     "redistribute them without written permission."},
    {"Law",
     "These terms are governed by the laws of the State of Qatar. Contact: owner@beenatna.example."}
  };
}
